/*
 * Turns repository and database streams into LiveData for the messaging screens. Each public
 * method starts one or two Rx chains on the io scheduler, delivers results on the main scheduler
 * and adds the subscription to disposables, which onCleared disposes. One-shot outcomes such as
 * navigation and errors are wrapped in Event so an observer acts on them once. textState,
 * messagesState and conversationState hold the latest value.
 */
package galsatia.pgs.com.galsatia.features.messages

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.messages.di.MessagingItem
import app.messages.di.toItem
import app.messaging.model.Message
import app.messaging.model.MessagingThread
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.components.repository.ItineraryIdPairer
import galsatia.pgs.com.galsatia.components.repository.MessageCacheLoader
import galsatia.pgs.com.galsatia.components.repository.PostMessageFlow
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import io.reactivex.disposables.CompositeDisposable
import org.joda.time.DateTime

/**
 * Serves both messaging screens: the list of threads (one per itinerary) and the conversation of
 * the current itinerary.
 */
class MessagesViewModel(
    private val schedulers: SchedulerProvider,
    private val repository: GalsatiaRepository,
    private val mainRepository: MainRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Title of the conversation: the itinerary's destination, or its reference number when the
     * destination is null.
     */
    private val _textState = MutableLiveData<String>()
    val textState: LiveData<String> = _textState

    private val _messagesState = MutableLiveData<List<MessagingThread>>()
    val messagesState: LiveData<List<MessagingThread>> = _messagesState

    /**
     * Holds the itinerary id and the title passed to selectItinerary. Set when the selected thread
     * is not the current itinerary.
     */
    private val _switchState = MutableLiveData<Event<Pair<Long, String>>>()
    val switchState: LiveData<Event<Pair<Long, String>>> = _switchState

    /**
     * Set when the selected itinerary already is the current one.
     */
    private val _itineraryIdState = MutableLiveData<Event<Long>>()
    val itineraryIdState: LiveData<Event<Long>> = _itineraryIdState

    /**
     * Set once switchItinerary has made the given id current.
     */
    private val _itinerarySwitchState = MutableLiveData<Event<Long>>()
    val itinerarySwitchState: LiveData<Event<Long>> = _itinerarySwitchState

    /** The conversation rows paired with the itinerary they belong to. */
    private val _conversationState = MutableLiveData<Pair<List<MessagingItem>, Long>>()
    val conversationState: LiveData<Pair<List<MessagingItem>, Long>> = _conversationState

    /**
     * String resource ids of messages to show.
     */
    private val _errorState = MutableLiveData<Event<Int>>()
    val errorState: LiveData<Event<Int>> = _errorState

    fun loadItineraries() {
        disposables.add(repository.getMessagingThreads()
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({ _messagesState.value = it }, { LogUtils.logThrowable(it) }))
    }

    /**
     * A thread of the current itinerary opens at once; any other one asks first to switch.
     */
    fun selectItinerary(itineraryId: Long, title: String) {
        disposables.add(mainRepository.getItinerary()
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({
                // Compares against the itinerary that is current at the time of the call.
                if (it.id == itineraryId) {
                    _itineraryIdState.value = Event(itineraryId)
                } else {
                    _switchState.value = Event(itineraryId to title)
                }
            }, { LogUtils.logThrowable(it) }))
    }

    fun switchItinerary(id: Long) {
        // On failure, the switch is reported as error_itinerary_switch, and itinerarySwitchState
        // stays unset.
        disposables.add(repository.selectItinerary(id, null, true)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({ _itinerarySwitchState.value = Event(id) },
                { _errorState.value = Event(R.string.error_itinerary_switch) }))
    }

    /**
     * Shows the stored conversation of the current itinerary and fetches newer messages from the
     * server (at most once an hour, see [MessageCacheLoader]).
     */
    fun loadMessages() {
        disposables.add(mainRepository.getItinerary()
            .flatMapPublisher { itinerary ->
                _textState.postValue(itinerary.destination ?: itinerary.refNumber)
                // The summaries stream is flat-mapped into the chain, so every list it emits
                // rebuilds the rows. Each list arrives paired with the itinerary id, as
                // destructured in the next step.
                repository.galsatiaDatabase.messageDao.getMessageSummaries(itinerary.id)
                    .map(ItineraryIdPairer(itinerary))
            }
            .map { (messages, itineraryId) -> toItems(messages) to itineraryId }
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({ _conversationState.value = it }, { LogUtils.logThrowable(it) }))
        // A second, independent chain refreshes from the server. Its errors show error_network and
        // do not touch the rows already shown.
        disposables.add(mainRepository.getItinerary()
            .flatMapCompletable(MessageCacheLoader(repository))
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({}, { _errorState.value = Event(R.string.error_network) }))
    }

    /**
     * Posts the text (with the notifications not yet sent) and stores it as a sent message under
     * the id the server gave it.
     */
    fun sendMessage(text: String) {
        // PostMessageFlow yields the server response, the itinerary id and the ids of the
        // notifications sent along with the text.
        disposables.add(mainRepository.getItinerary()
            .flatMap(PostMessageFlow(repository, text))
            .flatMapCompletable { (response, itineraryId, notificationIds) ->
                val body = response.body()
                // Throwing here ends the chain in the error handler, which shows error_network,
                // and nothing is stored.
                if (!response.isSuccessful || body == null || itineraryId == null) {
                    throw IllegalStateException("message not accepted: ${response.code()}")
                }
                val dao = repository.galsatiaDatabase.messageDao
                // The message is stored with the server's id and the current time from the
                // repository's time provider. Only after that are the notification id pairs handed
                // to deleteMessagesByIds.
                dao.sendTextMessage(body.id, itineraryId, text, repository.timeProvider.now())
                    .andThen(dao.deleteMessagesByIds(
                        notificationIds.orEmpty().zip(body.notificationIds.orEmpty())))
            }
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({}, { _errorState.value = Event(R.string.error_network) }))
    }

    fun sendAnalyticsEvent(@StringRes category: Int, @StringRes action: Int) {
        mainRepository.sendAnalyticsEvent(category, action)
    }

    /** Oldest first, with a date separator before the first message of each day. */
    private fun toItems(messages: List<Message>): List<MessagingItem> {
        val items = mutableListOf<MessagingItem>()
        var lastDay: DateTime? = null
        messages.sortedBy { it.timestamp }.forEach {
            // Days are cut at midnight in DateTime's default time zone. Example: Mon 09:00, Tue
            // 08:00 and Mon 18:00 sort to Mon 09:00, Mon 18:00, Tue 08:00 and give a Mon
            // separator, two messages, a Tue separator and one message. An empty list gives no
            // rows.
            val day = DateTime(it.timestamp).withTimeAtStartOfDay()
            if (day != lastDay) {
                items.add(MessagingItem.Separator(day))
                lastDay = day
            }
            items.add(it.toItem())
        }
        return items
    }

    override fun onCleared() {
        // Ends every chain still running, including the open summaries stream.
        disposables.dispose()
        super.onCleared()
    }
}
