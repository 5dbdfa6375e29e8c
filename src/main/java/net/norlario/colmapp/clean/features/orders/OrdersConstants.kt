/*
 * First page number and page size for paged order loading.
 */
package net.norlario.colmapp.clean.features.orders

const val INITIAL_PAGE = 1
const val QUANTITY_PER_PAGE = 5
