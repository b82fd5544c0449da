package com.talrivex.magnifier.model.newmodel.position;

/**
 * The data of a successful position change; the screen reads only the answer's code and message.
 */
public class EditOrderResponse {
}
