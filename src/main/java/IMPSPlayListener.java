/**
 * Callbacks that receive a play position value and whether play is paused.
 */
public interface IMPSPlayListener {
  public void playPositionIs(int value);
  public void pauseIs(boolean paused);
}
