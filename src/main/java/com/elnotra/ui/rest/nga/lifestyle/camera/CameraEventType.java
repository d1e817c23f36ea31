package com.elnotra.ui.rest.nga.lifestyle.camera;

/**
 * Camera event types
 */
public enum CameraEventType
{
   /**
    * Camera's rule getters are keyed by RuleEventType, not by these values.
    */
   DOORBELL_PRESS, MOTION
}
