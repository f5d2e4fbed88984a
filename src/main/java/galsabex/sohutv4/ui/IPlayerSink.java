/*
 * Declares what a playback view offers the UI: cycling layout modes, pause and resume, surface
 * format, stopping, and opening a URL with a chosen decoder type.
 */
package galsabex.sohutv4.ui;

public interface IPlayerSink {
	
	public void switchFullScreen();

	public void pause();
	
	public void resume();
	
	public void changeSufaceFormat();
	
	public void stop();
	
	public void invalidate();
	
	public void setDataSource(String url, int decoderType);

	public void setCurrentSize(int size);
	
	public void setCacheTime(int cachetime);
	
	public int getCurrentSize();
	
	public void setPlayer(Player player);
	
	public void setVideoPath(String url);
	
	public void stopPlayback();
}
