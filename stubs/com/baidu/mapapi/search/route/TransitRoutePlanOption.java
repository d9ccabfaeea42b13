package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): a transit route request.
 */
public class TransitRoutePlanOption {
    String city;
    PlanNode from;
    PlanNode to;

    public TransitRoutePlanOption city(String city) {
        this.city = city;
        return this;
    }

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
