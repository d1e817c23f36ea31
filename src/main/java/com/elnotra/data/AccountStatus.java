package com.elnotra.data;

/**
 * Account status block of a site. Nothing here reads its content.
 */
public class AccountStatus {

}
