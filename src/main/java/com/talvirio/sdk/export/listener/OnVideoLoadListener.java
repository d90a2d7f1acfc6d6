package com.talvirio.sdk.export.listener;

/**
 * The public listener of a full-screen video load; the Unity plugin's proxy implements it.
 */
public interface OnVideoLoadListener {
}
