package org.apache.commons.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BeanAccessTest {

    public static class Account {
        private Long amount;
        private String owner;

        public Long getAmount() {
            return amount;
        }

        public void setAmount(Long amount) {
            this.amount = amount;
        }

        public String getOwner() {
            return owner;
        }
    }

    @Test
    public void readsConvertsAndWritesProperties() throws Exception {
        Account account = new Account();
        o.a(account, "amount", f.a("5678", Long.class));
        assertEquals(Long.valueOf(5678), o.a(account, "amount"));
        assertEquals("5678", b_2.a(account, "amount"));
        assertNull(b_2.a(account, "owner"));

        try {
            o.a(account, "owner", "someone");
            fail();
        } catch (NoSuchMethodException expected) {
        }
        try {
            o.a(account, "balance");
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }
}
