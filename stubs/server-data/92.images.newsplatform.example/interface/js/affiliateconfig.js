siteConfig.set('wn.video.site.enableabrstreaming',true);
