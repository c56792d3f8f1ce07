/*
 * Creates a message board after confirming that its parent folder exists, then saves it as the
 * given user.
 */
package com.obrerio.service;

import com.obrerio.community.MsgBoard;
import com.obrerio.community.User;
import com.obrerio.document.Folder;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

public class BoardService {

    /** Saves a new message board under its parent folder, for the user. */
    public static MsgBoard createBoard(User user_, MsgBoard board_) throws EntityException {
        try {
            // Only a missing folder becomes an EntityException; other exceptions from restore pass
            // through.
            new Folder(board_.getParentId()).restore();
        } catch (NotFoundException x) {
            throw new EntityException("Parent folder of the board not found");
        }
        board_.setLoggedUser(user_);
        board_.save();
        return board_;
    }
}
