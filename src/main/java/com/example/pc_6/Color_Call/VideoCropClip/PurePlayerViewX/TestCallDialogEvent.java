/*
 * Carries a show or hide flag and a video path; PurePlayerView instances whose path matches
 * release or rebuild their player in response.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

public class TestCallDialogEvent {

  public String videoPath;
  public boolean isShow;

  public TestCallDialogEvent(boolean isShow) {
    this.isShow = isShow;
  }

  public String getVideoPath() {
    return videoPath;
  }

  public boolean isShow() {
    return isShow;
  }

  public void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
  }
}
