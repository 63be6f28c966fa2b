/*
 * Stand-in for the like-button library, which no registry here serves: only the members this app
 * calls. Told when a tap turns a LikeButton on or off.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
