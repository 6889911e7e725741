/*
 * Sets the referenceHistoryService field of a RemoveTokensJobIntentService to the given service in
 * one static assignment with no checks, so a later call replaces the earlier value.
 */
package app.inject.services;

import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.components.services.RemoveTokensJobIntentService;

public final class RemoveTokensJobInjector {
  public static void injectReferenceHistoryService(
      RemoveTokensJobIntentService instance,
      ReferenceHistoryService referenceHistoryService) {
    instance.referenceHistoryService = referenceHistoryService;
  }
}
