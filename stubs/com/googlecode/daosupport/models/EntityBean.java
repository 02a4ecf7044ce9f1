// Stand-in for the daosupport library's EntityBean (no registry serves daosupport).
package com.googlecode.daosupport.models;

import java.io.Serializable;

public interface EntityBean<K extends Serializable> {

    public K getId();
}
