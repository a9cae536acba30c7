package com.pelnoren.audiobook.app.download.download.engine;

/**
 * Subject side of the download Observer pair; it is the first argument of Observer.update. No
 * code of this build registers or notifies observers, so it has no members.
 */
public class Observable {
}
