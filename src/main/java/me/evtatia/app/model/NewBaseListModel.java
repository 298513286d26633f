package me.evtatia.app.model;

import java.util.List;

/**
 * A v3 reply whose data is a list, with the paging block of NewBaseModel.
 */
public class NewBaseListModel<T> extends NewBaseModel<List<T>> {
}
