/*
 * Lazily created shared Observable whose notifyObservers always marks itself changed first, so
 * every call reaches the registered observers; removeAll detaches them and lets getInstance build
 * a fresh one.
 */
package com.rennedor.activity;

import java.util.Observable;

public class ObserverUtils extends Observable {
    public static ObserverUtils instance = null;

    private ObserverUtils() {
    }

    public static ObserverUtils getInstance() {
        if (instance == null) {
            instance = new ObserverUtils();
        }
        return instance;
    }

    @Override
    public void notifyObservers(Object data) {
        super.setChanged();
        super.notifyObservers(data);
    }

    public void removeAll() {
        deleteObservers();
        instance = null;
    }

}
