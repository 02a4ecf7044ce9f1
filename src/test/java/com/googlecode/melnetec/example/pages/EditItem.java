/*
 * Edit page for Item beans; getBeanClass binds the inherited bean page logic to Item.
 */
package com.googlecode.melnetec.example.pages;

import com.googlecode.melnetec.base.BeanPage;
import com.googlecode.melnetec.example.entities.Item;

public class EditItem extends BeanPage<Item> {

    @Override
    public Class<Item> getBeanClass() {
        return Item.class;
    }
}
