package com.zalravia.livewallpaper.retrolondonclock.recorder;

/**
 * Records camera positions; only the type is used, by RendererLWP's capture mode, which is off.
 */
public class CameraSimpleRecorder {
}
