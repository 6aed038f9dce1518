/*
 * Shows the hand review for one poker id: initData reads the id and a type from the launching
 * intent, loadReviewData runs the request through TaskExecutor, and onSuccess fills the header
 * text, five board-card slots, two list adapters and four flow layouts of per-street actions. The
 * lists created in initTitle have to exist before onSuccess runs, because it appends to them in
 * place and then notifies the adapters built over them. For each street, buildRecords joins the
 * action entries to gameRecords by id to get position and name, and showPlayerRecords turns each
 * resulting record into an inflated row through addRecordView.
 */
package com.zalvorio.enwepoker.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.NoteListAdapter;
import com.zalvorio.enwepoker.adapter.SettlementListAdapter;
import com.zalvorio.enwepoker.api.UserRecordApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.XCFlowLayout;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class WinLoseRecordActivity extends BaseActivity {

    private TitleView titleView;

    private TextView bindText;

    private TextView noteText;

    /**
     * The five board-card slots, each pairing a face label with a suit icon, filled in order by
     * showCards.
     */
    private TextView firstCardsText, secondCardsText, threeCardsText, fourCardsText, fiveCardsText;

    private ImageView firstCardsImage, secondCardsImage, threeCardsImage, fourCardsImage, fiveCardsImage;

    private ListView gameListView;

    private LinearLayout flopLayout, turnLayout, riverLayout;

    private NoteListAdapter gameAdapter;

    /**
     * Player records from the response payload; both adapters are built over this list, and
     * buildRecords searches it by owner id to find position and name.
     */
    private List<PokerClubInfo> gameRecords;

    private List<PokerClubInfo> playerRecords;

    /**
     * Replaced by the response's preflop list in onSuccess, then extended with the records
     * buildRecords derives from it.
     */
    private List<PokerClubInfo> preflopRecords;

    private List<PokerClubInfo> flopRecords;

    private List<PokerClubInfo> turnRecords;

    private List<PokerClubInfo> riverRecords;

    private ListView settlementListView;

    private SettlementListAdapter settlementAdapter;

    private List<PokerClubInfo> settlementRecords;

    /**
     * Reused by addRecordView for the preflop, turn and river containers, so it ends up holding
     * whichever of those was filled last.
     */
    private XCFlowLayout flowLayout;

    private XCFlowLayout flopFlowLayout;

    private String pokerId;

    /**
     * Sent to the server as the record type; "1" also selects the win title, and any other value
     * selects the lose title.
     */
    private String reviewType;

    @Override
    protected int getLayoutId() {
        return R.layout.hands_win_most_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.win_lose_title_view);
        bindText = (TextView) findViewById(R.id.bind_text);
        noteText = (TextView) findViewById(R.id.note_text);
        firstCardsText = (TextView) findViewById(R.id.frist_cards_text);
        secondCardsText = (TextView) findViewById(R.id.second_cards_text);
        threeCardsText = (TextView) findViewById(R.id.three_cards_text);
        fourCardsText = (TextView) findViewById(R.id.four_cards_text);
        fiveCardsText = (TextView) findViewById(R.id.five_cards_text);
        firstCardsImage = (ImageView) findViewById(R.id.frist_cards_iv);
        secondCardsImage = (ImageView) findViewById(R.id.second_cards_iv);
        threeCardsImage = (ImageView) findViewById(R.id.three_cards_iv);
        fourCardsImage = (ImageView) findViewById(R.id.four_cards_iv);
        fiveCardsImage = (ImageView) findViewById(R.id.five_cards_iv);
        gameListView = (ListView) findViewById(R.id.game_list_view);
        flopLayout = (LinearLayout) findViewById(R.id.flop_ll);
        turnLayout = (LinearLayout) findViewById(R.id.turn_ll);
        riverLayout = (LinearLayout) findViewById(R.id.river_ll);
        settlementListView = (ListView) findViewById(R.id.settlement_list_view);
    }

    @Override
    protected void initTitle() {
        titleView.setLeftFinish(this);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        gameRecords = new ArrayList<>();
        preflopRecords = new ArrayList<>();
        flopRecords = new ArrayList<>();
        turnRecords = new ArrayList<>();
        riverRecords = new ArrayList<>();
        gameAdapter = new NoteListAdapter(this, gameRecords);
        gameListView.setAdapter(gameAdapter);
        settlementRecords = new ArrayList<>();
        settlementAdapter = new SettlementListAdapter(this, settlementRecords, gameRecords);
        settlementListView.setAdapter(settlementAdapter);

    }

    @Override
    protected void initData() {
        pokerId = getIntent().getStringExtra("poker_id");
        reviewType = getIntent().getStringExtra("type");
        // The request is made only when a poker id was passed, but the title is set in both cases.
        if (pokerId != null) {
            loadReviewData(reviewType);
        }
        if (reviewType.equals("1")) {
            titleView.setTitle(R.string.win_most_review);
        } else {
            titleView.setTitle(R.string.lose_most_review);
        }
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Shows the loading dialog before the request is queued; onSuccess and onFail both dismiss it,
     * so it closes whether or not the request succeeds.
     */
    private void loadReviewData(final String type) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new UserRecordApi().getMaxPlayRecord(pokerId, type);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                if (response != null) {
                    PokerClubInfo maxPlay = (PokerClubInfo) response.getObject();
                    int maxBet = maxPlay.getMaxBet();
                    int minBet = maxPlay.getMinBet();
                    int previousBet = maxPlay.getPreviousBet();
                    // The header shows the blinds as min/max, for example minBet 1 and maxBet 2
                    // give "1/2".
                    bindText.setText(minBet + "/" + maxBet);
                    // For example previousBet 5 is shown as "5)".
                    noteText.setText(previousBet + ")");
                    playerRecords = (List<PokerClubInfo>) response.getPayload();
                    gameRecords.addAll(playerRecords);
                    gameAdapter.notifyDataSetChanged();
                    // The meta list holds the board card numbers; when it is missing or empty, all
                    // three street sections are hidden instead of being drawn.
                    List<Integer> cards = (List<Integer>) response.getMeta();
                    if (cards != null && cards.size() > 0) {
                        showCards(cards);
                    } else {
                        flopLayout.setVisibility(View.GONE);
                        turnLayout.setVisibility(View.GONE);
                        riverLayout.setVisibility(View.GONE);
                    }
                    List<PokerClubInfo> recordList = (List<PokerClubInfo>) response.getExtras();
                    // The settlement adapter receives both this list and gameRecords, so it needs
                    // the player records to be in place before it is notified.
                    settlementRecords.addAll(recordList);
                    settlementAdapter.notifyDataSetChanged();
                    preflopRecords = (List<PokerClubInfo>) response.getResult();

                    // buildRecords returns an empty list when its source is null, so only the
                    // addAll below needs the guard.
                    List<PokerClubInfo> preflop = buildRecords(gameRecords, preflopRecords, 1);
                    if (preflopRecords != null) {
                        preflopRecords.addAll(preflop);
                    }
                    // The displayed list holds the raw response entries followed by the built
                    // ones; addRecordView skips any entry whose name, position, action or bet is
                    // null.
                    showPlayerRecords(preflopRecords, 1);

                    flopRecords = (List<PokerClubInfo>) response.getRecords();
                    // Unlike preflop, the flop, turn and river sections are built and shown only
                    // when the response list is non-empty.
                    if (flopRecords != null) {
                        if (flopRecords.size() > 0) {
                            List<PokerClubInfo> flop = buildRecords(gameRecords, flopRecords, 2);
                            flopRecords.addAll(flop);
                            showPlayerRecords(flopRecords, 2);
                        }
                    }

                    turnRecords = (List<PokerClubInfo>) response.getItems();
                    if (turnRecords != null) {
                        if (turnRecords.size() > 0) {
                            List<PokerClubInfo> turn = buildRecords(gameRecords, turnRecords, 3);
                            turnRecords.addAll(turn);
                            showPlayerRecords(turnRecords, 3);
                        }
                    }

                    riverRecords = (List<PokerClubInfo>) response.getTotal();
                    if (riverRecords != null) {
                        if (riverRecords.size() > 0) {
                            List<PokerClubInfo> river = buildRecords(gameRecords, riverRecords, 4);
                            riverRecords.addAll(river);
                            showPlayerRecords(riverRecords, 4);
                        }
                    }
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
            }

        });
    }

    // Suit of a card number: its value modulo 4
    public static int getSuitIndex(int number) {
        // Boxing and unboxing leave the value unchanged, so 13 gives 1 and 0 gives 0; a negative
        // number gives a negative remainder under Java's % rule.
        return Integer.valueOf(number) % 4;
    }

    /**
     * Board positions past the end of the list are filled with 0, which goes through getCardFace
     * and getSuitIcon like any other card number, so all five slots are always written.
     */
    private void showCards(List<Integer> cards) {
        if (cards == null || cards.size() <= 0) {
            return;
        }
        int cards1, card2, card3, card4, card5 = 0;
        for (int i = 0; i < cards.size(); i++) {
            cards1 = cards.get(0);
            card2 = 0;
            if (cards.size() > 1) {
                card2 = cards.get(1);
            }
            card3 = 0;
            if (cards.size() > 2) {
                card3 = cards.get(2);
            }
            card4 = 0;
            if (cards.size() > 3) {
                card4 = cards.get(3);
            }
            card5 = 0;
            if (cards.size() > 4) {
                card5 = cards.get(4);
            }

            String handCards1 = DateCardFormatUtils.getCardFace(String.valueOf(cards1));
            String handCards2 = DateCardFormatUtils.getCardFace(String.valueOf(card2));
            String handCards3 = DateCardFormatUtils.getCardFace(String.valueOf(card3));
            String handCards4 = DateCardFormatUtils.getCardFace(String.valueOf(card4));
            String handCards5 = DateCardFormatUtils.getCardFace(String.valueOf(card5));
            Drawable drawable1 = DateCardFormatUtils.getSuitIcon(this, getSuitIndex(cards1));
            Drawable drawable2 = DateCardFormatUtils.getSuitIcon(this, getSuitIndex(card2));
            Drawable drawable3 = DateCardFormatUtils.getSuitIcon(this, getSuitIndex(card3));
            Drawable drawable4 = DateCardFormatUtils.getSuitIcon(this, getSuitIndex(card4));
            Drawable drawable5 = DateCardFormatUtils.getSuitIcon(this, getSuitIndex(card5));

            // An empty face for the first card hides the whole flop section; the remaining slots
            // are still set even then.
            if (handCards1.equals("")) {
                flopLayout.setVisibility(View.GONE);
            } else {
                firstCardsText.setText(handCards1);
            }
            firstCardsImage.setImageDrawable(drawable1);
            secondCardsText.setText(handCards2);
            secondCardsImage.setImageDrawable(drawable2);
            threeCardsText.setText(handCards3);
            threeCardsImage.setImageDrawable(drawable3);
            fourCardsText.setText(handCards4);
            fourCardsImage.setImageDrawable(drawable4);
            fiveCardsText.setText(handCards5);
            fiveCardsImage.setImageDrawable(drawable5);

            // Suit index 0 or 3 gets the win_lose_text color and 1 or 2 gets line_h; for example
            // card 7 gives 7 % 4 = 3, so it uses win_lose_text.
            if (getSuitIndex(cards1) == 0 || getSuitIndex(cards1) == 3) {
                firstCardsText.setTextColor(getResources().getColor(R.color.win_lose_text));
            } else {
                firstCardsText.setTextColor(getResources().getColor(R.color.line_h));
            }
            if (getSuitIndex(card2) == 0 || getSuitIndex(card2) == 3) {
                secondCardsText.setTextColor(getResources().getColor(R.color.win_lose_text));
            } else {
                secondCardsText.setTextColor(getResources().getColor(R.color.line_h));
            }
            if (getSuitIndex(card3) == 0 || getSuitIndex(card3) == 3) {
                threeCardsText.setTextColor(getResources().getColor(R.color.win_lose_text));
            } else {
                threeCardsText.setTextColor(getResources().getColor(R.color.line_h));
            }
            if (getSuitIndex(card4) == 0 || getSuitIndex(card4) == 3) {
                fourCardsText.setTextColor(getResources().getColor(R.color.win_lose_text));
            } else {
                fourCardsText.setTextColor(getResources().getColor(R.color.line_h));
            }
            if (getSuitIndex(card5) == 0 || getSuitIndex(card5) == 3) {
                fiveCardsText.setTextColor(getResources().getColor(R.color.win_lose_text));
            } else {
                fiveCardsText.setTextColor(getResources().getColor(R.color.line_h));
            }
        }
    }

    /**
     * Reads the fields in the same slots buildRecords writes them: stage holds the name, table
     * name the position, nickname the action and hand id the bet; type picks the street container
     * in addRecordView.
     */
    private void showPlayerRecords(List<PokerClubInfo> streetRecords, int type) {
        if (streetRecords == null || streetRecords.size() <= 0) {
            return;
        }
        for (int i = 0; i < streetRecords.size(); i++) {
            String name = streetRecords.get(i).getStage();
            String pos = streetRecords.get(i).getTableName();
            String action = streetRecords.get(i).getNickname();
            String chip = streetRecords.get(i).getHandId();
            addRecordView(name, pos, action, chip, type);
        }
    }

    /**
     * Maps a known action keyword to its string resource, passes straddle and allin through as
     * literal text, and returns an empty string for an empty, null or unrecognized action.
     */
    private String getActionText(String action) {
        String str = "";
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("bet")) {
                str = getString(R.string.poker_action1);
            } else if (action.equals("call")) {
                str = getString(R.string.poker_action2);
            } else if (action.equals("raise")) {
                str = getString(R.string.poker_action3);
            } else if (action.equals("check")) {
                str = getString(R.string.poker_action4);
            } else if (action.equals("fold")) {
                str = getString(R.string.poker_action5);
            } else if (action.equals("straddle")) {
                str = "straddle";
            } else if (action.equals("allin")) {
                str = "allin";
            }
        }
        return str;
    }

    /**
     * Each playerList entry carries a string list whose index 0 is a player id, index 1 the action
     * and index 2 the bet, so every such list needs at least three elements. Type chooses which
     * list is read: 1 spectators, 2 ranking, 3 bets, 4 folded. A type outside 1 to 4 leaves id,
     * action and bet as they were from the previous entry, or empty for the first.
     */
    private List<PokerClubInfo> buildRecords(List<PokerClubInfo> recordList, List<PokerClubInfo> playerList, int type) {
        List<PokerClubInfo> resultList = new ArrayList<>();
        List<String> presetList = new ArrayList<>();
        List<String> botList = new ArrayList<>();
        List<String> actionList = new ArrayList<>();
        List<String> betList = new ArrayList<>();
        String pos = "";
        String playerName = "";
        String action = "";
        String bet = "";
        String id = "";
        if (playerList != null && playerList.size() > 0) {
            for (int i = 0; i < playerList.size(); i++) {
                if (type == 1) {
                    presetList = playerList.get(i).getSpectators();
                    id = presetList.get(0);
                    action = presetList.get(1);
                    bet = presetList.get(2);
                } else if (type == 2) {
                    botList = playerList.get(i).getRanking();
                    id = botList.get(0);
                    action = botList.get(1);
                    bet = botList.get(2);
                } else if (type == 3) {
                    actionList = playerList.get(i).getBets();
                    id = actionList.get(0);
                    action = actionList.get(1);
                    bet = actionList.get(2);
                } else if (type == 4) {
                    betList = playerList.get(i).getFolded();
                    id = betList.get(0);
                    action = betList.get(1);
                    bet = betList.get(2);
                }

                // Scans every player record and keeps the last match; because pos and playerName
                // are declared outside the loop, an entry with no matching id inherits the
                // previous entry's position and name, or empty strings for the first.
                if (recordList != null && recordList.size() > 0) {
                    for (int j = 0; j < recordList.size(); j++) {
                        String ownerId = recordList.get(j).getOwnerId();
                        List<String> waitingList = recordList.get(j).getWaitingList();
                        if (id.equals(ownerId)) {
                            // The matched record's waiting list supplies the position at index 0
                            // and the display name at index 1, so it needs at least two elements.
                            pos = waitingList.get(0);
                            playerName = waitingList.get(1);
                        }
                    }
                }
                PokerClubInfo pokerClubInfo = new PokerClubInfo();
                pokerClubInfo.setTableName(pos);
                pokerClubInfo.setStage(playerName);
                // A zero bet is stored as an empty string so the row shows no amount; for example
                // the entry id 42, call, 0 matched to waiting list BTN, p1 yields position BTN,
                // name p1, action call and bet "".
                if (bet.equals("0")) {
                    pokerClubInfo.setHandId("");
                } else {
                    pokerClubInfo.setHandId(bet);
                }
                pokerClubInfo.setNickname(action);
                resultList.add(pokerClubInfo);
            }
        }
        return resultList;
    }

    private void addRecordView(String name, String pos, String action, String bet, int type) {
        // Margins are raw pixels, 5 on every side of each inflated row.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;

        // Inflated with no parent, so the row takes its size from lp only when it is added to a
        // flow layout below.
        View convertView = LayoutInflater.from(this).inflate(R.layout.win_text_layout, null);
        TextView gameName = (TextView) convertView.findViewById(R.id.game_name_text);
        TextView actionName = (TextView) convertView.findViewById(R.id.game_position_text);
        TextView actionText = (TextView) convertView.findViewById(R.id.action_text);
        TextView betText = (TextView) convertView.findViewById(R.id.chips_text);
        TextView symbolText = (TextView) convertView.findViewById(R.id.symbol_text);
        // Any null field drops the row before anything is set or added.
        if (name == null || pos == null || action == null || bet == null) {
            return;
        }

        gameName.setText(name);
        // The position is shown with a fixed suffix appended to it.
        actionName.setText(pos + "位置");
        actionText.setText(getActionText(action));
        betText.setText(bet);
        symbolText.setText(",");
        symbolText.setTextColor(Color.WHITE);
        gameName.setTextColor(Color.WHITE);
        actionName.setTextColor(Color.WHITE);
        gameName.setTextSize(12);
        actionName.setTextSize(12);
        actionText.setTextSize(12);
        betText.setTextSize(12);
        symbolText.setTextSize(12);
        actionText.setTextColor(getResources().getColor(R.color.pink));
        betText.setTextColor(getResources().getColor(R.color.pink));
        // Type 1 goes to flow_layout, 2 to flop_flow_layout, 3 to turn_flow_layout and 4 to
        // river_flow_layout; any other type adds nothing. The container is looked up again on
        // every call.
        if (type == 1) {
            flowLayout = (XCFlowLayout) findViewById(R.id.flow_layout);
            flowLayout.addView(convertView, lp);
        } else if (type == 2) {
            flopFlowLayout = (XCFlowLayout) findViewById(R.id.flop_flow_layout);
            flopFlowLayout.addView(convertView, lp);
        } else if (type == 3) {
            flowLayout = (XCFlowLayout) findViewById(R.id.turn_flow_layout);
            flowLayout.addView(convertView, lp);
        } else if (type == 4) {
            flowLayout = (XCFlowLayout) findViewById(R.id.river_flow_layout);
            flowLayout.addView(convertView, lp);
        }
    }
}
