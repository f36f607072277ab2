/*
 * Business object adding only a security symbol string, stored and returned as given by its
 * accessor pair.
 */
package ru.tordenor.clearing.registry.reports.bean;

public class Security extends BusinessObject
{
    private String securitySymbol;

    public String getSecuritySymbol()
    {
        return securitySymbol;
    }

    public void setSecuritySymbol(String securitySymbol)
    {
        this.securitySymbol = securitySymbol;
    }
}
