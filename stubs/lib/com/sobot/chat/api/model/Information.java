// Stand-in for the Sobot customer-service SDK (com.sobot.chat), which no registry serves.
package com.sobot.chat.api.model;

/**
 * The details of the user that a customer-service chat is opened for.
 */
public class Information {
}
