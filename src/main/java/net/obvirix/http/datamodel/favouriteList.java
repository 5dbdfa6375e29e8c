package net.obvirix.http.datamodel;

/**
 * One entry of the favourites reply (JsonResponseFevoriteList), named after its JSON key like
 * categoryList and contentList. It carries the favourite fields of FavouriteListData.
 */
public class favouriteList extends FavouriteListData {
}
