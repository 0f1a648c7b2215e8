package com.ralvelia.business.model;

/**
 * Older name of the user model; the fields and getters are those of model.net.User, which the
 * session stores and returns.
 */
public class User extends com.ralvelia.business.model.net.User {

}
