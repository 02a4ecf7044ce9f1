/*
 * Base for pages whose activation context names one bean: an empty context creates a fresh bean,
 * otherwise a subclass looks it up. Passivation writes the bean's identifier back into page links.
 */
package com.googlecode.melnetec.base;

import com.googlecode.melnetec.utils.HttpException;

import org.apache.tapestry5.EventContext;

public abstract class BeanActivationPage<T> {

    private T bean;

    private boolean newBean;

    public abstract Class<T> getBeanClass();


    protected abstract T findBean(EventContext ec);

    protected abstract Object getIdent();

    public Object onActivate(EventContext ec){

        // With no context values the page edits a new bean, built through its class's no-argument
        // constructor.
        if (ec.getCount() == 0) {
            bean = newInstance();
            newBean = true;
        } else {
            newBean = false;
            try{
                bean = findBean(ec);
            } catch (Exception e){
                // Lookup failures and missing beans both end as HTTP 404.
                throw new HttpException(e, 404);
            }
            if(bean == null){
                throw new HttpException(404);
            }
        }
        return null;

    }

    public Object onPassivate() {
        return getContext();
    }

    /**
     * Returns null when no bean is loaded, so links carry no context.
     */
    protected Object getContext() {
        if (getBean() == null){
            return null;
        }
        return getIdent();
    }

    public T getBean(){
        return bean;
    }

    private T newInstance() {
        try {
            return getBeanClass().newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setNewBean(boolean newBean) {
        this.newBean = newBean;
    }

    public boolean isNewBean() {
        return newBean;
    }
}
