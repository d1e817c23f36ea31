package com.elnotra.data;

/**
 * One e-mail entry of ContactEmails. Nothing here reads its content.
 */
public class ContactEmail {

}
