package com.elnotra.data;

/**
 * One phone entry of ContactPhones. Nothing here reads its content.
 */
public class ContactPhone {

}
