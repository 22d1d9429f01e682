/*
 * Lists the kinds of cost a CostDefinition can carry: money, an item, or both.
 */
package me.norrerio.foBlackmarket.market;

public enum CostType {
    MONEY,
    ITEM,
    BOTH
}
