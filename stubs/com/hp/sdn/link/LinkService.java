/*
 * Stand-in for the SDN controller's SDK: the links the controller discovered between switches.
 */
package com.hp.sdn.link;

import com.hp.sdn.model.Link;

import java.util.Iterator;

public interface LinkService {

    Iterator<Link> getLinks();
}
