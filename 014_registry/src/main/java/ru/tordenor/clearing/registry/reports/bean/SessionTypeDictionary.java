/*
 * Session-type dictionary type with no members; all behaviour comes from AbstractDictionary.
 */
package ru.tordenor.clearing.registry.reports.bean;

public class SessionTypeDictionary extends AbstractDictionary
{
}
