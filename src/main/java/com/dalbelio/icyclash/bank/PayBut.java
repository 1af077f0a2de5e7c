/*
 * Holds one shop entry: a product id, a price string, a hint number, two bonus numbers, a free
 * flag and a label. It can be built either from ints directly or from strings that are parsed.
 */
package com.dalbelio.icyclash.bank;

public class PayBut {
    public String m_id = "";
    public boolean free = false;
    public String price = "";
    public int m_hint = 0;
    public int m_bonus1 = 0;
    public int m_bonusAction = 0;
    public String m_text = "";

    public PayBut(String id, String _price, int hint, int bonus, int bonusAction, boolean _free, String text) {
        m_id = id;
        m_bonus1 = bonus;
        m_bonusAction = bonusAction;
        free = _free;
        price = _price;
        m_hint = hint;
        m_text = text;
    }

    /**
     * The numbers are parsed after trimming, and a parse failure is swallowed. Fields assigned
     * before the failure keep their new values, while later ones keep their defaults. For example,
     * a bad hint leaves id, bonuses, free and price set, but m_hint stays 0 and m_text stays "".
     */
    public PayBut(String id, String _price, String hint, String bonus, String bonusAction, boolean _free, String text) {
        try {
            m_id = id;
            m_bonus1 = Integer.parseInt(bonus.trim());
            m_bonusAction = Integer.parseInt(bonusAction.trim());
            free = _free;
            price = _price;
            m_hint = Integer.parseInt(hint.trim());
            m_text = text;
        } catch (Exception e) {

        }
    }
}
