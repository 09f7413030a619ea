/*
 * An agent's id and name, with the inherited account amounts.
 */
package com.ixdadex.busapp.rest.models;

public class AgentRep extends CreditSummaryRep {
    public String id;
    public String name;
}
