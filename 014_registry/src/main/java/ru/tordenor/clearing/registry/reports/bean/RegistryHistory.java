/*
 * Wraps a Registry snapshot as a business event, keeping it in its own field behind the overridden
 * getObject and setObject, plus house name and account strings. DepoBalanceRegisterReportBuilder
 * reads the wrapped Registry and the inherited event time.
 */
package ru.tordenor.clearing.registry.reports.bean;

import ru.tordenor.clearing.registry.reports.loaders.IDBObject;

public class RegistryHistory extends BusinessEvent<Registry> implements IDBObject
{
    private Registry object;
    private String houseName;
    private String account;

    @Override
    public Registry getObject()
    {
        return object;
    }

    @Override
    public void setObject(Registry object)
    {
        this.object = object;
    }

    public String getHouseName()
    {
        return houseName;
    }

    public void setHouseName(String houseName)
    {
        this.houseName = houseName;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }
}
