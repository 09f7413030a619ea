/*
 * Callback that receives a chosen traveller group type together with its display text.
 */
package com.ixdadex.busapp;

import com.ixdadex.busapp.rest.models.TravellerGroupType;

interface GroupTypeListener {
    void onGroupTypeClick(TravellerGroupType groupType, String groupTypeText);
}
