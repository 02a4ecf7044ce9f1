/*
 * Read-only page for an Item bean. It also exposes the current thread's locale as text, read
 * through the ThreadLocale service placed in its field, which the integration test expects to read
 * "en".
 */
package com.googlecode.melnetec.example.pages;

import com.googlecode.melnetec.annotations.InjectBean;
import com.googlecode.melnetec.base.BeanShowPage;
import com.googlecode.melnetec.example.entities.Item;

import org.apache.tapestry5.ioc.services.ThreadLocale;

public class ShowItem extends BeanShowPage<Item> {

    // the service with the id "ThreadLocale", found by the field's name
    @InjectBean
    private ThreadLocale threadLocale;

    @Override
    public Class<Item> getBeanClass() {
        return Item.class;
    }

    public String getLocale() {
        return threadLocale.getLocale().toString();
    }
}
