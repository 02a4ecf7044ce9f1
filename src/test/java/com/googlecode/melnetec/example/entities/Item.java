/*
 * Entity with a Long id and a name; the id has no setter, so GenericDao assigns it reflectively on
 * first save.
 */
package com.googlecode.melnetec.example.entities;

import com.googlecode.daosupport.models.EntityBean;

public class Item implements EntityBean<Long> {

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
