// Stand-in for the daosupport library's DaoManager (no registry serves daosupport): one in-memory GenericDao.
package com.googlecode.daosupport.dao;

public class DaoManager {

    private final GenericDao genericDao = new GenericDao();

    public void begin() {
        genericDao.begin();
    }

    public void commit() {
        genericDao.commit();
    }

    public void rollback() {
        genericDao.rollback();
    }

    public GenericDao getGenericDao() {
        return genericDao;
    }
}
