import java.util.Vector;

//
// Class Name: IMPSPlayer
// Description: This thread does all the real work of playing back an IMPS
//              song.

public class IMPSPlayer extends Thread {
  // Pseudo-beats (Music Controls)
  static final int i_beat    =      0x00;
  static final int i_stop    =      0x01;
  static final int l_loop    =      0x02;
  static final int i_phrase  =      0x03;

  // Pseudo-beats (Clip Information)
  static final int e_bpb     =      0x40;

  // Clip Controls
  static final int c_play    =      0x43; // .play(bin) function
  static final int c_stop    =      0x44; // .stop(bin) function
  static final int c_drop    =      0x45;
  static final int c_loop    =      0x46;
  static final int c_needed  =      0x47; // .play_unless_playing
  static final int c_once    =      0x48;
  static final int c_oncestun=      0x49;
  static final int l_fine    =      0x4a;
  static final int c_freeze  =      0x4b;
  static final int c_every   =      0x60;

  // Pseudo-macros
  static final int i_blen    =     -0x80; // 0x80
  static final int l_jump    =     -0x7f; // 0x81
  static final int c_load    =     -0x60; // 0xa0.
  static final int l_repeat  =     -0x5f;
  static final int l_del     =     -0x5e;
  static final int l_coda    =     -0x5d;
  static final int c_playarg =     -0x5c;
  static final int l_cond    =     -0x40;
  static final int l_condl   =     -0x3f;
  static final int l_condg   =     -0x3e;

  // Comment indentifier
  static final int e_comment =     -0x20;

  // Status
  private int playPos, eventPtr;

  int nextPos = -1, nextPtr = -1;

  // Mechanism for pausing & resuming the contained player thread.
  private boolean paused;
  private boolean actually_paused;

  // This is the base object which does most of the important stuff.
  private IMPSBase base;

  // The event list is an array of byte-sized events.
  private byte[] data;
  private int eventList;
  private int n_clips, n_beats;

  // The clips used are loaded from a clip list and put into bins.
  private int[] clipInBin = new int[256];

  // Variables for establishing & keeping the beat.
  private int beatLength = 500; // Milliseconds

  // A vector to hold all the play position listeners:
  private Vector playListeners;

  // Variables for spooling through an IMPS object without playing it:
  private boolean startSpooling = false;
  private int spoolTo = -1;
  private boolean playout = false;

  public IMPSPlayer(IMPSBase base, byte[] data, int eventList, int n_clips, int n_beats) {
    this(base, data, eventList, n_clips, n_beats, true);
  }

  public IMPSPlayer(IMPSBase base, byte[] data, int eventList, int n_clips, int n_beats, boolean autoStart) {
    this.base = base;
    this.data = data;
    this.eventList = eventList;
    this.n_clips = n_clips;
    this.n_beats = n_beats;

    if (autoStart)
      start();
  }

  private boolean sleepstate=false;
  private boolean interruptedstate=false;
  private static final int SLEEP_START=1;
  private static final int SLEEP_END=2;
  private static final int SLEEP_INTERRUPT=3;

  public void run() {
    long beatTime = 0;
    long prevBeatTime = 0;
    long wait = 0;

    int beat = -1;
    int clip;
    int loopPos = -1;
    int loopPtr = -1;
    int startPtr = -1;
    int lastBeatPtr = eventList - 1;
    int value;
    IMPSClip firstClip = null;

    playPos = -1;
    eventPtr = eventList;
    boolean seeking = false;

    // With this flag set, a player stops itself at i_stop without
    // calling base.stop(), which would flush its own remaining events.
    int skipStop = 0;

    boolean binsInitialized = false;

    // The binCounts array is used to track the number of times conditional
    // macros in the sequence have been executed and how many times they are
    // supposed to execute.
    int[] binCounts = new int[256];

    while (true) {
      interruptedstate=false;
      // Take care of the spooling stuff first, if it's needed:
      if (startSpooling == true && spoolTo >= 0 && spoolTo < n_beats && spoolTo != playPos) {
        startSpooling = false;
        seeking = true;

        // When spooling to a position, all clips are stopped.
        stopMusic();

        // We may need to spool all the way back to the start of the sequence:
        if (playPos > spoolTo) {
          if (startPtr > -1) {
            playPos = 0;
            eventPtr = startPtr;
          } else {
            playPos = -1;
            eventPtr = eventList;
          }
        }

        if (playPos == spoolTo)
          seeking = false;
      }

      interruptedstate=false;
      if (paused == true && seeking == false) {
        if (data[eventPtr] != i_beat)
          eventPtr = lastBeatPtr + 1;

        actually_paused = true;

        if (playListeners != null)
          for (int j = 0; j < playListeners.size(); j++) {
            ((IMPSPlayListener)playListeners.elementAt(j)).pauseIs(true);
          }

        while (paused == true && seeking == false && startSpooling == false) {
          try {
            if(sleepState(SLEEP_START)) { // returns false if there was an interrupt
              Thread.sleep(10000);
              sleepState(SLEEP_END);
            }
          } catch (InterruptedException e) { }
        }
        actually_paused = false;

        if (playListeners != null)
          for (int j = 0; j < playListeners.size(); j++) {
            ((IMPSPlayListener)playListeners.elementAt(j)).pauseIs(false);
          }

        beatTime = System.currentTimeMillis();
        if (data[eventPtr] != i_beat) {
          beat--;
          wait = beatTime + beatLength;
        }
      }

      // We will normally process the next event in the list unless some sort
      // of branching instruction is encountered.
      interruptedstate=false;
      switch (data[eventPtr]) {
        case i_beat:
          lastBeatPtr = eventPtr;
          if (binsInitialized == false && playPos < 0) {
            int clipCount = n_clips;
            if (clipCount > 256)
              clipCount = 256;
            for (int j = 0; j < clipCount; j++) {
              clipInBin[j] = j;
            }
            if (clipCount < 256) {
              for (int j = clipCount; j < 256; j++)
                clipInBin[j] = -1;
            }
          }
          binsInitialized = true;
          if (playPos >= 0) { // 0 - 1 is -1 and that's what we want
                              // so this actually will work...
            long currentTimeMillis;

            // Inform any and all listeners of any changes in play position:
            // If we are spooling, we shouldn't notify the play listeners, as that
            // may cause conflicts with other messages coming from spoolTo() calls:
            if (playListeners != null && seeking == false && startSpooling == false)
              for (int j = 0; j < playListeners.size(); j++) {
                ((IMPSPlayListener)playListeners.elementAt(j)).playPositionIs(playPos);
              }

            // Increased the beat count:
            if (seeking == false && startSpooling == false)
              beat++;

            // Wait until about half a second before the beat before firing off
            // any requested music. Note we don't do this if we're paused.
            if (seeking == false && startSpooling == false && paused == false) {
              currentTimeMillis = System.currentTimeMillis();
              if (beatTime + beatLength - currentTimeMillis > 500) {
                wait = beatTime + beatLength - System.currentTimeMillis() - 500;
                if (wait > 0) {
                  try {
                    if(sleepState(SLEEP_START)) { // returns false if there was an interrupt
                      Thread.sleep(wait);
                      sleepState(SLEEP_END);
                    }
                  } catch (InterruptedException e) { }
                }
              }
            }

            if (nextPos != -1 && nextPtr != -1 && seeking == false && startSpooling == false) {
              eventPtr = nextPtr;
              playPos = nextPos;
              nextPos = nextPtr = -1;
            } else {
              eventPtr++;
              playPos++;
            }

            // If clips used by the next beat aren't loaded yet, go back to
            // the loop start (or the start of the song).
            if (referencedClipsUnloaded(eventPtr, (seeking == true || startSpooling == true))) {
              if (loopPtr == -1)
                eventPtr = startPtr;
              else
                eventPtr = loopPtr;

              if (loopPos == -1)
                playPos = 0;
              else
                playPos = loopPos;
            }

            // Clear the per-beat flags of the conditional counters.
            for (int j = 0; j < 256; j++)
              binCounts[j] &= 0xff;

            // If we're spooling, or paused, we don't want to wait... But
            // if we haven't hit the 'beat' yet, we do want to wait.
            if (seeking == false && startSpooling == false && paused == false) {
              wait = beatTime + beatLength - System.currentTimeMillis();

              if (wait > 0) {
                try {
                  if(sleepState(SLEEP_START)) { // returns false if there was an interrupt
                    Thread.sleep(wait);
                    sleepState(SLEEP_END);
                  }
                } catch (InterruptedException e) { }
              }
            }
          } else {
            playPos = 0;
            beat = 0;
            if (startPtr == -1) {
              startPtr = eventPtr + 1;
            }
            eventPtr++;
          }

          // Update beatTime either way:
          beatTime = System.currentTimeMillis();
          wait = beatTime + beatLength;

          // Update seeking appropriately (if we hit the spoolTo position):
          if (seeking == true && spoolTo == playPos) {
            spoolTo = -1;
            seeking = false;
          }
          break;
        case i_stop:
          // Notify listeners that we have forced new play position ('-1') on them!
          if (playListeners != null)
            for (int j = 0; j < playListeners.size(); j++) {
              ((IMPSPlayListener)playListeners.elementAt(j)).playPositionIs(-1);
            }
          // Stop the music and shut things down, unless skipStop is set:
          if (skipStop == 0)
            base.stop();
          return;
        case i_phrase:
          eventPtr++;
          break;
        case l_loop:
          loopPtr = eventPtr;
          loopPos = playPos;
          eventPtr++;
          break;
        case i_blen:
          beatLength = base.getWord(data, eventPtr + 1);
          eventPtr += 5;
          break;
        case l_jump:
          if (seeking == false && startSpooling == false) {
            value = base.getWord(data, eventPtr + 1);
            nextPtr = calculatePos(eventPtr + 5, value);
          }
          eventPtr += 5;
          break;
        case l_repeat:
          if (seeking == false && startSpooling == false) {
            value = base.getWord(data, eventPtr + 1);
            nextPtr = calculatePos(eventPtr + 6, value);
          }
          eventPtr += 6;
          break;
        case l_del:
          if (seeking == false && startSpooling == false) {
            int bin = base.getToUnsigned(data[eventPtr + 5]);
            binCounts[bin] = (binCounts[bin] & ~0xff) | ((binCounts[bin] & 0xff) + 1);
            nextPtr = calculatePos(eventPtr + 6, base.getWord(data, eventPtr + 1));
          }
          eventPtr += 6;
          break;
        case l_coda:
          if (seeking == false && startSpooling == false) {
            if ((binCounts[base.getToUnsigned(data[eventPtr + 5])] & 0xff) > 0) {
              nextPtr = calculatePos(eventPtr + 6, base.getWord(data, eventPtr + 1));
            }
          }
          eventPtr += 6;
          break;
        case l_fine:
          if (seeking == false && startSpooling == false) {
            if ((binCounts[base.getToUnsigned(data[eventPtr + 1])] & 0xff) > 0) {
              // Notify listeners that we have forced new play position ('-1') on them!
              if (playListeners != null)
                for (int j = 0; j < playListeners.size(); j++) {
                  ((IMPSPlayListener)playListeners.elementAt(j)).playPositionIs(-1);
                }
              // Stop all music:
              base.stop();
              return;
            }
          }
          eventPtr += 2;
          break;
        case l_cond:
        if (seeking == false && startSpooling == false) {
          int bin = base.getToUnsigned(data[eventPtr + 5]);
          if ((binCounts[bin] & 0x80000000) == 0) {
            binCounts[bin] = (binCounts[bin] & ~0xff) | ((binCounts[bin] & 0xff) + 1);
            binCounts[bin] |= 0x80000000;
          }
          if ((binCounts[bin] & 0x40000000) == 0) {
            if ((binCounts[bin] & 0xff) == base.getToUnsigned(data[eventPtr + 6])) {
              binCounts[bin] |= 0x40000000;
              nextPtr = calculatePos(eventPtr + 7, base.getWord(data, eventPtr + 1));
            }
          }
        }
        eventPtr += 7;
        break;
        case l_condl:
        if (seeking == false && startSpooling == false) {
          int bin = base.getToUnsigned(data[eventPtr + 5]);
          if ((binCounts[bin] & 0x80000000) == 0) {
            binCounts[bin] = (binCounts[bin] & ~0xff) | ((binCounts[bin] & 0xff) + 1);
            binCounts[bin] |= 0x80000000;
          }
          if ((binCounts[bin] & 0x40000000) == 0) {
            if ((binCounts[bin] & 0xff) < base.getToUnsigned(data[eventPtr + 6])) {
              binCounts[bin] |= 0x40000000;
              nextPtr = calculatePos(eventPtr + 7, base.getWord(data, eventPtr + 1));
            }
          }
        }
        eventPtr += 7;
        break;
        case l_condg:
        if (seeking == false && startSpooling == false) {
          int bin = base.getToUnsigned(data[eventPtr + 5]);
          if ((binCounts[bin] & 0x80000000) == 0) {
            binCounts[bin] = (binCounts[bin] & ~0xff) | ((binCounts[bin] & 0xff) + 1);
            binCounts[bin] |= 0x80000000;
          }
          if ((binCounts[bin] & 0x40000000) == 0) {
            if ((binCounts[bin] & 0xff) > base.getToUnsigned(data[eventPtr + 6])) {
              binCounts[bin] |= 0x40000000;
              nextPtr = calculatePos(eventPtr + 7, base.getWord(data, eventPtr + 1));
            }
          }
        }
        eventPtr += 7;
        break;
        case c_play:
          clip = clipInBin[base.getToUnsigned(data[eventPtr + 1])];
          IMPSClip binClip;
          binClip = base.getClip(clip);
          if (binClip != null) {
            if (seeking == false && startSpooling == false) {
              binClip.play(beat);
            }
          }
          eventPtr += 2;
          break;
         case c_stop:
          clip = clipInBin[base.getToUnsigned(data[eventPtr + 1])];
          binClip = base.getClip(clip);
          if (binClip != null)
            binClip.stop();
          eventPtr += 2;
          break;
        case c_once:
          clip = clipInBin[base.getToUnsigned(data[eventPtr + 1])];
          binClip = base.getClip(clip);
          if (binClip != null) {
            if (seeking == false && startSpooling == false) {
              binClip.play(beat);
            }
          }
          data[eventPtr] = c_oncestun;
          eventPtr += 2;
          break;
        case c_oncestun:
          eventPtr += 2;
          break;
        case c_loop:
          clip = clipInBin[base.getToUnsigned(data[eventPtr + 1])];
          binClip = base.getClip(clip);
          if (binClip != null) {
            if (seeking == false && startSpooling == false) {
              binClip.loop();
            }
          }
          eventPtr += 2;
          break;
        case c_drop:
          clip = clipInBin[base.getToUnsigned(data[eventPtr + 1])];
          binClip = base.getClip(clip);
          if (binClip != null)
            binClip.stop();
          clipInBin[base.getToUnsigned(data[eventPtr + 1])] = -1;
          eventPtr += 2;
          break;
        case c_load:
          binClip = base.getClip(clipInBin[base.getToUnsigned(data[eventPtr + 1])]);

          if (playPos < 0) {
             value = base.getWord(data, eventPtr + 1);

             base.getClip(value).load(base);

             while(base.getClip(value).getLoaded() == false){
                try{
                    Thread.sleep(100);
                } catch(InterruptedException e){

                }
             }

            if (firstClip == null)
              firstClip = base.getClip(value);
          }

          clipInBin[base.getToUnsigned(data[eventPtr + 5])] = base.getWord(data, eventPtr + 1);

          binsInitialized = true;

          eventPtr += 6;
          break;
        default:
          if (base.getToUnsigned(data[eventPtr]) < 64) {
            eventPtr++;
          } else if (base.getToUnsigned(data[eventPtr]) < 96) {
            eventPtr += 2;
          } else if (base.getToUnsigned(data[eventPtr]) < 112) {
            eventPtr += 3;
          } else if (base.getToUnsigned(data[eventPtr]) < 128) {
            eventPtr += 4;
          } else if (base.getToUnsigned(data[eventPtr]) < 160) {
            eventPtr += 5;
          } else if (base.getToUnsigned(data[eventPtr]) < 192) {
            eventPtr += 6;
          } else if (base.getToUnsigned(data[eventPtr]) < 224) {
            eventPtr += 7;
          } else {
            do {
              eventPtr++;
            } while (data[eventPtr - 1] != 0x00);
          }
      }
    }
  }

  /** A little furball to abstract some of the horrible things that are 
   * happening in the run() method around the Thread.sleep() and Thread.interrupt() methods
   * if they don't get sorted out, some wired up blind lightbulb will throw a 
   * message into your stack trace.
   */
  private synchronized boolean sleepState(int action) {

                switch (action) {
                    case SLEEP_START:
                        if (interruptedstate == false) {

                            sleepstate=true;
                            return true;
                        } else {

                            interruptedstate = false;

                            return false;
                        }

                    case SLEEP_END:

                        interruptedstate = false;

                        sleepstate=false;
                        break;

                    case SLEEP_INTERRUPT:

                        if (sleepstate) {

                            interrupt();
                        } else {

                            interruptedstate = true;

                        }
                        break;
                    default:

                        break;
                }
                return false;
  }

  /** This quick function finds instead of a relative position, an absolute
   * position.  It also calculates the matching beat position into nextPos.
   */
  private int calculatePos(int startPos, int offset) {
    if (offset > 0) {
      int pos = startPos;
      nextPos = playPos;

      do {
        if (data[pos] == i_beat) {
          nextPos++;
        }

        if (base.getToUnsigned(data[pos]) < 64) {
          pos++;
        } else if (base.getToUnsigned(data[pos]) < 96) {
          pos += 2;
        } else if (base.getToUnsigned(data[pos]) < 112) {
          pos += 3;
        } else if (base.getToUnsigned(data[pos]) < 128) {
          pos += 4;
        } else if (base.getToUnsigned(data[pos]) < 160) {
          pos += 5;
        } else if (base.getToUnsigned(data[pos]) < 192) {
          pos += 6;
        } else if (base.getToUnsigned(data[pos]) < 224) {
          pos += 7;
        } else {
          do {
            pos++;
          } while (data[pos - 1] != 0x00);
        }
      } while (pos < eventPtr + offset);
      if (data[pos] == i_beat) {
        nextPos++;
        pos++;
      }
      return pos;
    } else {
      int pos = eventPtr + offset;
      nextPos = playPos;

      do {
        if (data[pos] == i_beat) {
          nextPos--;
        }

        if (base.getToUnsigned(data[pos]) < 64) {
          pos++;
        } else if (base.getToUnsigned(data[pos]) < 96) {
          pos += 2;
        } else if (base.getToUnsigned(data[pos]) < 112) {
          pos += 3;
        } else if (base.getToUnsigned(data[pos]) < 128) {
          pos += 4;
        } else if (base.getToUnsigned(data[pos]) < 160) {
          pos += 5;
        } else if (base.getToUnsigned(data[pos]) < 192) {
          pos += 6;
        } else if (base.getToUnsigned(data[pos]) < 224) {
          pos += 7;
        } else {
          do {
            pos++;
          } while (data[pos - 1] != 0x00);
        }
      } while (pos < eventPtr);
      if (data[eventPtr + offset] == i_beat) {
        offset++;
        nextPos++;
      }
    }

    return eventPtr + offset;
  }

  /** Checks if all the clips referenced in the macro at the current
   * playPosition are currently loaded.  If loadClips is set to true,
   * all the clips are loaded, and false is returned.  If all the clips
   * are already loaded, false is also returned. */
  private boolean referencedClipsUnloaded(int pos, boolean loadClips) {
    boolean done = false;

    int[] bins = new int[256];

    // Copy the state of the current clip bins so that even if loading a
    // clip causes a bin to be reassigned, what we're looking for will
    // still work.
    for (int j = 0; j < 256; j++)
      bins[j] = clipInBin[j];

    while (done == false) {
      switch (data[pos]) {
      case i_stop:
      case i_beat:
        done = true;
        pos++;
        break;
      case c_play:
      case c_once:
      case c_loop:
      case c_needed:
        IMPSClip clip = base.getClip(bins[base.getToUnsigned(data[pos + 1])]);
        if (clip != null && clip.getLoaded() == false) {
          if (loadClips == false) {
            return true;
          }
          clip.load(base);
        }
        pos += 2;
        break;
      case c_load:
        int clipNo = base.getWord(data, pos + 1);
        bins[base.getToUnsigned(data[pos + 5])] = clipNo;
        pos += 6;
        break;
      default:
        if (base.getToUnsigned(data[pos]) < 64) {
          pos++;
        } else if (base.getToUnsigned(data[pos]) < 96) {
          pos += 2;
        } else if (base.getToUnsigned(data[pos]) < 112) {
          pos += 3;
        } else if (base.getToUnsigned(data[pos]) < 128) {
          pos += 4;
        } else if (base.getToUnsigned(data[pos]) < 160) {
          pos += 5;
        } else if (base.getToUnsigned(data[pos]) < 192) {
          pos += 6;
        } else if (base.getToUnsigned(data[pos]) < 224) {
          pos += 7;
        } else {
          do {
            pos++;
          } while (data[pos - 1] != 0x00);
        }
      }
    }

    return false;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
    if (paused == true)
      stopMusic();

    sleepState(SLEEP_INTERRUPT);
  }

  public boolean getPaused() {
    return paused;
  }

  public void stopMusic() {
    IMPSClip clip;
    for (int i = 0; i < 256; i++) {
      clip = null;

      if (clipInBin[i] != -1) {
        clip = base.getClip(clipInBin[i]);
      }

      if (clip != null) {
        clip.stop();
      }
    }
  }

  public int getBeatLength() {
    return beatLength;
  }

  public int setPlayPos(int spoolTo) {
    if (spoolTo >= n_beats || spoolTo < 0)
      return playPos;

    this.spoolTo = spoolTo;
    startSpooling = true;

    sleepState(SLEEP_INTERRUPT);

    stopMusic();

    return spoolTo;
  }

  public void playout() {
    playout = true;
  }

  public int getPlayPos() {
    return playPos;
  }

  // This method adds a new IMPSPlayListener to this class:
  public void addPlayListener(IMPSPlayListener listener) {
    if (playListeners == null)
      playListeners = new Vector();
    playListeners.addElement(listener);
  }

  // And this one does the opposite:
  public void removePlayListener(IMPSPlayListener listener) {
    if (playListeners != null)
      playListeners.removeElement(listener);
  }
}
