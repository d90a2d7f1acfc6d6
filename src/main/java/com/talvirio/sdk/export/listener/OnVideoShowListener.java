package com.talvirio.sdk.export.listener;

/**
 * The public listener of a full-screen video show; the Unity plugin's proxy implements it.
 */
public interface OnVideoShowListener {
}
