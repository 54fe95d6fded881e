/*
 * Stand-in for the SDN controller's SDK: a property that narrows a service lookup. The stand-in
 * registry holds one service per type, so no property is needed.
 */
package com.hp.sdn.rs.misc;

public class ServiceProperty {
}
