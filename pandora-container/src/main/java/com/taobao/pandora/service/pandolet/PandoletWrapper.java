/*
 * Holds a pandolet by class name and module, and creates the real instance on the first init call
 * by loading the class through the module's class loader. Init, execute and destroy each install
 * that loader as the thread context class loader and restore the previous one afterwards.
 * PandoletServiceImpl creates one wrapper per class name per module, merges repeated registrations
 * into its PandoletConfigImpl, initializes it and destroys it on stop.
 */
package com.taobao.pandora.service.pandolet;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.pandolet.Pandolet;
import com.taobao.pandora.api.service.pandolet.PandoletConfig;
import com.taobao.pandora.api.service.pandolet.PandoletRequest;
import com.taobao.pandora.api.service.pandolet.PandoletResponse;
import com.taobao.pandora.common.ContextLoaderUtils;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple wrapper for holding a pandolet with related information.
 *
 */
public class PandoletWrapper implements Pandolet {

    private static final Logger log      = LoggerInit.getLogger();

    /**
     * The actual pandolet instance.
     */
    private Pandolet            pandolet;

    private String              pandoletClassName;

    private PandoletConfigImpl  pandoletConfig;

    private Module              module;

    /**
     * Flipped to true before the class is loaded, so a failed init still leaves it true and every
     * later init call does nothing.
     */
    private AtomicBoolean       inited   = new AtomicBoolean();

    public PandoletWrapper(Module module, String pandoletClassName, Context context,
                           Properties pandoletConfigs) {
        this.module = module;
        this.pandoletClassName = pandoletClassName;
        this.pandoletConfig = new PandoletConfigImpl(context, pandoletConfigs);
    }

    @Override
    public void init(PandoletConfig config) throws PandoraException {
        // Only the first caller gets past this; the config argument is not used, and the wrapper's
        // own config goes to the instance instead.
        if (this.inited.compareAndSet(false, true)) {
            ClassLoader oldClassLoader = ContextLoaderUtils.pushContextClassLoader(module
                .getClassLoader());
            try {
                // A missing class, a non-Pandolet class or a class without an accessible
                // no-argument constructor all end in the catch below.
                Class pandoletClass = module.getClassLoader().loadClass(pandoletClassName);
                if (!Pandolet.class.isAssignableFrom(pandoletClass)) {
                    throw new PandoraException(this.pandoletClassName
                                               + " is not a Pandolet implementation");
                }

                // create brand new instance of Pandolet
                pandolet = (Pandolet) pandoletClass.newInstance();

                // take the name reported by the pandolet instance itself
                pandoletConfig.setPandoletName(pandolet.getName());

                // init the pandolet instance
                pandolet.init(pandoletConfig);
                log.info("Pandora-Pandolet", "{} inited.", pandolet.getName());
            } catch (Exception e) {
                log.error("Pandora-Pandolet", ErrorCode.INIT_PANDOLET_ERROR.getCode(),
                    "error init pandolet " + pandoletClassName, e);
                throw new PandoraException("Pandolet " + pandoletClassName + " failed to init", e);
            } finally {
                // Runs on success and on failure, so the caller's context loader is always
                // restored.
                ContextLoaderUtils.popContextClassLoader(oldClassLoader);
            }
        }
    }

    @Override
    public PandoletResponse execute(PandoletRequest parameters) throws PandoraException {
        // Installed per call so that context-loader lookups inside the pandolet resolve against
        // its own module rather than the caller's.
        ClassLoader oldClassLoader = ContextLoaderUtils.pushContextClassLoader(module
            .getClassLoader());
        try {
            if (log.isDebugEnabled()) {
                log.debug("Pandora-Pandolet", "{} executed with parameter: {}", pandolet.getName(),
                    parameters);
            }
            return pandolet.execute(parameters);
        } catch (Exception e) {
            log.error("Pandora-Pandolet", ErrorCode.EXECUTE_PANDOLET_ERROR.getCode(),
                "error executing pandolet " + pandoletClassName, e);
            throw new PandoraException("error executing pandolet " + pandoletClassName, e);
        } finally {
            ContextLoaderUtils.popContextClassLoader(oldClassLoader);
        }
    }

    @Override
    public void destroy() {
        // Nothing to destroy when init failed before the instance was created.
        if (!inited.get() || pandolet == null) {
            return;
        }
        ClassLoader oldClassLoader = ContextLoaderUtils.pushContextClassLoader(module
            .getClassLoader());
        // Read before the try so the name is available to both log messages.
        String name = pandolet.getName();
        try {
            pandolet.destroy();
            log.info("Pandora-Pandolet", "{} destroyed.", name);
        } catch (Throwable t) {
            log.error("Pandora-Pandolet", ErrorCode.STOP_PANDOLET_ERROR.getCode(),
                "error happens when detroy pandolet " + name, t);
        } finally {
            ContextLoaderUtils.popContextClassLoader(oldClassLoader);
        }
    }

    @Override
    public String getName() {
        // Delegates to the loaded instance, so it only works after init has succeeded.
        return pandolet.getName();
    }

    @Override
    public String[] getServiceMethods() {
        return pandolet.getServiceMethods();
    }

    PandoletConfigImpl getPandoletConfig() {
        return this.pandoletConfig;
    }

    String getPandoletClassName() {
        return this.pandoletClassName;
    }
}
