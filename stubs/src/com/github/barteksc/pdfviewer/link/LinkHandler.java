// Stand-in for com.github.barteksc:android-pdf-viewer (not served here): handler of taps on PDF links.
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
