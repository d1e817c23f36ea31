/*
 * Callback for when the help overlay is dismissed.
 */
package com.elnotra.plugin.videoplayer.ui.help;

public interface HelpScreenListener {
  void onHelpScreenDismiss();
}
