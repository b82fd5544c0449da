package com.talrivex.magnifier.model.newmodel;

/**
 * The data of a successful conditional order; the server answers with the entrust order it keeps
 * until the price condition is met.
 */
public class ConditionPayResponse {
}
