/*
 * Holds one restock's offers, indexed both by reward id and by GUI slot, plus the restock time and
 * the next restock time in epoch milliseconds. The constructor copies both maps, keeping their
 * order, so later changes to the caller's maps don't reach it; both indexes share the same offer
 * objects.
 */
package me.norrerio.foBlackmarket.market;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MarketSnapshot {

    private final Map<String, ActiveOffer> offersByRewardId;
    private final Map<Integer, ActiveOffer> offersBySlot;
    private final long restockedAt;
    private final long nextRestockAt;

    public MarketSnapshot(
            Map<String, ActiveOffer> offersByRewardId,
            Map<Integer, ActiveOffer> offersBySlot,
            long restockedAt,
            long nextRestockAt
    ) {
        this.offersByRewardId = new LinkedHashMap<>(offersByRewardId);
        this.offersBySlot = new LinkedHashMap<>(offersBySlot);
        this.restockedAt = restockedAt;
        this.nextRestockAt = nextRestockAt;
    }

    public Map<String, ActiveOffer> getOffersByRewardId() {
        return offersByRewardId;
    }

    public Map<Integer, ActiveOffer> getOffersBySlot() {
        return offersBySlot;
    }

    public long getRestockedAt() {
        return restockedAt;
    }

    public long getNextRestockAt() {
        return nextRestockAt;
    }
}
