package app.sequence;

import K0.v_2;

/**
 * Abstract base with no members of its own.
 */
public abstract class m_2 extends v_2 {}
