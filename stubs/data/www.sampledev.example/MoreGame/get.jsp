<?xml version="1.0" encoding="utf-8"?>
<!-- Stand-in more-games list (LBMoreGameDataCenter parses it; the query is ignored). launchUrl is
     "package|activity"; installed apps are sorted behind the others by cellIndex; entries with this
     app's own id (com.fenvabex.cheffrance.mi) are removed. -->
<moregame>
	<apps>
		<app>
			<appID>com.fenvabex.cheffrance.mi</appID>
			<appName>Chef France</appName>
			<appDescription>This game itself: never listed.</appDescription>
			<iconUrl>http://cdn.sampledev.example/moregame/icon_chef.png</iconUrl>
			<iconVersion>1</iconVersion>
			<cellIndex>0</cellIndex>
			<appUrl>market://details?id=com.fenvabex.cheffrance.mi</appUrl>
			<launchUrl>com.fenvabex.cheffrance.mi|com.utils.xiaomi.MiWelcomeActivity</launchUrl>
			<urlIsApk>0</urlIsApk>
		</app>
		<app>
			<appID>com.sampledev.pizzamaker</appID>
			<appName>Pizza Maker</appName>
			<appDescription>Bake pizzas for hungry customers.</appDescription>
			<iconUrl>http://cdn.sampledev.example/moregame/icon_pizza.png</iconUrl>
			<iconVersion>1</iconVersion>
			<cellIndex>3</cellIndex>
			<appUrl>http://cdn.sampledev.example/apk/pizzamaker.apk</appUrl>
			<launchUrl>com.sampledev.pizzamaker|com.sampledev.pizzamaker.MainActivity</launchUrl>
			<urlIsApk>1</urlIsApk>
		</app>
		<app>
			<appID>com.sampledev.cakeshop</appID>
			<appName>Cake Shop</appName>
			<appDescription>Decorate cakes.</appDescription>
			<iconUrl>http://cdn.sampledev.example/moregame/icon_cake.png</iconUrl>
			<iconVersion>2</iconVersion>
			<cellIndex>1</cellIndex>
			<appUrl>market://details?id=com.sampledev.cakeshop</appUrl>
			<launchUrl>com.sampledev.cakeshop|com.sampledev.cakeshop.MainActivity</launchUrl>
			<urlIsApk>0</urlIsApk>
		</app>
		<app>
			<appID>com.sampledev.sushibar</appID>
			<appName>Sushi Bar</appName>
			<appDescription>Roll sushi.</appDescription>
			<iconUrl>http://cdn.sampledev.example/moregame/icon_sushi.png</iconUrl>
			<iconVersion>1</iconVersion>
			<cellIndex>2</cellIndex>
			<appUrl>market://details?id=com.sampledev.sushibar</appUrl>
			<launchUrl>com.sampledev.sushibar|com.sampledev.sushibar.MainActivity</launchUrl>
			<urlIsApk>0</urlIsApk>
		</app>
	</apps>
	<banners>
		<banner>
			<appID>com.sampledev.pizzamaker</appID>
			<appName>Pizza Maker</appName>
			<bannerUrl>http://cdn.sampledev.example/moregame/banner_pizza.png</bannerUrl>
			<iconVersion>1</iconVersion>
			<cellIndex>0</cellIndex>
			<appUrl>http://cdn.sampledev.example/apk/pizzamaker.apk</appUrl>
			<launchUrl>com.sampledev.pizzamaker|com.sampledev.pizzamaker.MainActivity</launchUrl>
			<urlIsApk>1</urlIsApk>
		</banner>
	</banners>
	<shortcuts>
		<shortcut>
			<appID>com.sampledev.cakeshop</appID>
			<appName>Cake Shop</appName>
			<iconUrl>http://cdn.sampledev.example/moregame/icon_cake.png</iconUrl>
			<iconVersion>2</iconVersion>
			<appUrl>market://details?id=com.sampledev.cakeshop</appUrl>
			<launchUrl>com.sampledev.cakeshop|com.sampledev.cakeshop.MainActivity</launchUrl>
		</shortcut>
	</shortcuts>
	<notifications>
		<notification>
			<appID>com.fenvabex.cheffrance.mi</appID>
			<title>Chef France</title>
			<content>This game itself: never shown.</content>
			<appUrl>market://details?id=com.fenvabex.cheffrance.mi</appUrl>
		</notification>
		<notification>
			<appID>com.sampledev.sushibar</appID>
			<title>Sushi Bar</title>
			<content>Roll sushi with us!</content>
			<appUrl>market://details?id=com.sampledev.sushibar</appUrl>
		</notification>
		<notification>
			<appID>com.sampledev.pizzamaker</appID>
			<title>Pizza Maker</title>
			<content>Bake pizzas with us!</content>
			<appUrl>http://cdn.sampledev.example/apk/pizzamaker.apk</appUrl>
		</notification>
	</notifications>
</moregame>
