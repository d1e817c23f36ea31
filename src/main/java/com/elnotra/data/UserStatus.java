package com.elnotra.data;

/**
 * Status block of a user. Nothing here reads its content.
 */
public class UserStatus {

}
