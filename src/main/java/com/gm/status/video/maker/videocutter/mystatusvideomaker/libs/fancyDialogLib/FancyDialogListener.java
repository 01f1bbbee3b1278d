/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package com.gm.status.video.maker.videocutter.mystatusvideomaker.libs.fancyDialogLib;

public interface FancyDialogListener {
    void OnClick();
}
