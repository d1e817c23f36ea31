package com.elnotra.data;

/**
 * Dial plan of an SMS configuration country. Nothing here reads its content.
 */
public class DialPlan {

}
