/*
 * Stand-in for the SDN controller's SDK: the end hosts the controller learned.
 */
package com.hp.sdn.node;

import com.hp.sdn.model.Node;

import java.util.Iterator;

public interface NodeService {

    Iterator<Node> getNodes();
}
