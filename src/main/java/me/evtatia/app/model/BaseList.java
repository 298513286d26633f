package me.evtatia.app.model;

import java.util.List;

/**
 * A v1/v2 reply whose payload is a list: Base with data = List of T. Being a Base, it goes through
 * Api.isHttpResponseSuccess like every other parsed reply.
 */
public class BaseList<T> extends Base<List<T>> {
}
