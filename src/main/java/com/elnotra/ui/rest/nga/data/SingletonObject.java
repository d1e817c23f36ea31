package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the UI objects that exist once per client (site, security, summary, shell services...).
 */
@Getter
@Setter
public class SingletonObject
    extends RefreshableObject
{

    protected String name;

}
