/*
 * Callback interface: update receives the notifying Observable and an entity.
 */
package com.pelnoren.audiobook.app.download.download.engine;

public interface Observer {
    void update(Observable o, Object entity);
}
