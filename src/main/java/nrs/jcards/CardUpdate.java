/*
 * Holds a card operation code together with the index of the affected card, which stays -1 when
 * none is given.
 */
package nrs.jcards;

public class CardUpdate
{
    public int cardOperation = -1;
    public int cardIndex = -1;
    
    public CardUpdate(int cardOp)
    {
        cardOperation = cardOp;
    }
    
    public CardUpdate(int cardOp, int cardIndex)
    {
        cardOperation = cardOp;
        this.cardIndex = cardIndex;
    }
}
