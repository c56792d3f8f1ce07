package com.obrerio.service;

import com.obrerio.community.MsgBoard;
import com.obrerio.community.User;

public class BoardService {
    public static void createBoard(User user_, MsgBoard board_) throws Exception {
        throw new UnsupportedOperationException("createBoard");
    }
}
