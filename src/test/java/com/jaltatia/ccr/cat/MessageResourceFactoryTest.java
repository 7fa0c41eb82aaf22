package com.jaltatia.ccr.cat;

import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MessageResourceFactoryTest {
    ComponentFactory componentFactory;
    private MessageResourceFactory messageResourceFactory;
    Auditor auditor;
        
    @Before
    public void setUp() throws Exception {
        auditor = new Auditor("spec");
        componentFactory =ComponentFactory.instance(System.getProperty("os.name"), auditor.validate());
        messageResourceFactory = MessageResourceFactory.getInstance(Locale.US);
        ComponentFactory.messageResourceFactory = messageResourceFactory;
    }

    @After
    public void tearDown() throws Exception {
        auditor = null;
        componentFactory = null;
    }
    
    @Test
    public final void testGetInstance() {
        Assert.assertTrue(messageResourceFactory != null);
    }
    
    @Test
    public final void testGetMessage() {
        Assert.assertTrue(messageResourceFactory.getMessage("caf.title") != null);
    }
}
