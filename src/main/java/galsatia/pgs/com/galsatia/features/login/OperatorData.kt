/*
 * Passes an operator's code, type, optional default passcode and auto-login flag between Android
 * components through a Parcel, written and read back in one fixed field order.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Parcel
import android.os.Parcelable

data class OperatorData(val code: String, val type: OperatorType, val defaultPasscode: String?, val autoLogin: Boolean) : Parcelable {

	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(code)
		parcel.writeString(type.name)
		parcel.writeString(defaultPasscode)
		parcel.writeInt(if (autoLogin) 1 else 0)
	}

	companion object CREATOR : Parcelable.Creator<OperatorData> {
		override fun createFromParcel(parcel: Parcel): OperatorData {
			return OperatorData(
					parcel.readString()!!,
					OperatorType.valueOf(parcel.readString()!!),
					parcel.readString(),
					parcel.readInt() != 0
			)
		}

		override fun newArray(size: Int): Array<OperatorData?> {
			return arrayOfNulls(size)
		}
	}
}
