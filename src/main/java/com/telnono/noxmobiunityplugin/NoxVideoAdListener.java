package com.telnono.noxmobiunityplugin;

/**
 * Unity's full-screen video listener; VideoHandler wraps it in the SDK's load and show listeners.
 */
public interface NoxVideoAdListener {
}
